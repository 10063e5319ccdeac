#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt (v1) for Robolectric, and makes the unpacked
# AARs usable by javac/kotlinc/surefire.  Run by exec-maven-plugin in generate-sources:
#
#   tools/aapt-package.sh <project.basedir> <project.build.directory> [extra R package ...]
#
# Inputs (copied there by maven-dependency-plugin:copy-dependencies, includeTypes=aar):
#   <build>/aar/main/*.aar   AARs of compile+runtime scope -> classes and res
#   <build>/aar/test/*.aar   AARs of test scope (androidx.test:monitor, ...) -> classes only
# Outputs:
#   <build>/classes/                        classes.jar of every main AAR, unzipped
#   <build>/test-classes/                   classes.jar of every test AAR, unzipped
#   <build>/app.ap_                         resources.arsc + binary manifest + res/ + assets/
#   <build>/generated-sources/aapt/         R.java for every AAR package that has resources
#   <build>/aapt/R.txt                      every resource id aapt assigned
# The app's own R is hand-written (src/main/java/.../R.java); its ids are pinned by
# src/main/res/values/public.xml, so aapt must NOT write an R.java for the app package.
set -euo pipefail

BASE=${1:?usage: aapt-package.sh <basedir> <build-dir>}
OUT=${2:?usage: aapt-package.sh <basedir> <build-dir>}
shift 2
EXTRA_R=("$@") # packages of the app's own sources that read an R of their own
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MAIN=$BASE/src/main
AAR_MAIN=$OUT/aar/main
AAR_TEST=$OUT/aar/test
WORK=$OUT/aapt
GEN=$OUT/generated-sources/aapt

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt-package.sh: needs Debian's aapt and $FRAMEWORK_RES:" >&2
  echo "  apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# 1. Explode every AAR next to itself and put its classes on the class paths: target/classes is
#    the first entry of kotlinc's, javac's and surefire's class path, target/test-classes of
#    surefire's.  Keep META-INF/*.kotlin_module (kotlinc needs it to see top-level functions and
#    extension properties such as lifecycleScope).  Maven never deletes an old version's .aar
#    from target/aar/, so redo everything from scratch whenever the set of AARs changes.
explode() { # <dir holding *.aar> <classes dest>
  local a d j
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    # aapt v1 predates the <id name="x"/> shorthand that aapt2-built AARs use
    if [ -d "$d/res" ]; then
      { grep -rl --include='*.xml' '<id ' "$d/res" || true; } | xargs -r sed -i -E 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g'
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do # KMP "root" AARs have no classes.jar at all
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/META-INF/versions" "$2/module-info.class"
}
aars=$(ls -l "$AAR_MAIN"/*.aar "$AAR_TEST"/*.aar 2>/dev/null | awk '{print $5, $NF}')
stamp=$OUT/classes/.aars
if [ ! -f "$stamp" ] || [ "$aars" != "$(cat "$stamp")" ]; then
  rm -rf "$OUT/classes" "$OUT/test-classes" "$AAR_MAIN"/*/ "$AAR_TEST"/*/
  explode "$AAR_MAIN" "$OUT/classes"
  explode "$AAR_TEST" "$OUT/test-classes"
  printf '%s\n' "$aars" > "$stamp"
fi

# 2. Resource directories (-S: the first one wins a name clash, so the app's res/ goes first)
#    and the packages whose R classes the AARs' bytecode refers to.
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK" "$GEN"
res_args=(-S "$MAIN/res")
assets_args=()
[ -d "$MAIN/assets" ] && assets_args=(-A "$MAIN/assets")
packages=()
if [ -d "$AAR_MAIN" ]; then
  for d in $(ls -d "$AAR_MAIN"/*/ | LC_ALL=C sort); do
    d=${d%/}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then
      assets_args+=(-A "$d/assets") # several -A: the first one wins a clash
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      if [ -n "$pkg" ] && [[ " ${packages[*]-} " != *" $pkg "* ]]; then
        packages+=("$pkg")
      fi
    fi
  done
fi

for pkg in "${EXTRA_R[@]}"; do packages+=("$pkg"); done

# 3. Framework attributes newer than API 29 (android:lStar, API 31, used by androidx.core >= 1.7),
#    as a second "android" package at their real ids: android:lStar and dataExtractionRules, and
#    foregroundServiceType with API 30's flags.  It comes first with -I so that its
#    foregroundServiceType wins over API 29's.
aapt package -f -x -M "$MAIN/aapt/android-extra/AndroidManifest.xml" -S "$MAIN/aapt/android-extra/res" \
  -F "$WORK/android-extra.apk"

# 4. The resource APK + R.java for the AAR packages.  --custom-package sends the "main" R to the
#    first AAR package instead of the app's package; --extra-packages writes the others.
r_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=$(IFS=:; echo "${packages[*]:1}")
  r_args=(-J "$GEN" -m --custom-package "${packages[0]}")
  [ -n "$extra" ] && r_args+=(--extra-packages "$extra")
fi
log=$WORK/aapt.log
status=0
aapt package -f --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$WORK/android-extra.apk" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" "${r_args[@]}" \
  --output-text-symbols "$WORK" \
  -F "$OUT/app.ap_" 2>"$log" || status=$?
# Linking against two "android" packages makes libandroidfw warn about the sparse attr table.
grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' "$log" >&2 || true
if [ $status -ne 0 ]; then
  echo "aapt-package.sh: aapt failed ($status)" >&2
  exit $status
fi
echo "aapt-package.sh: wrote $OUT/app.ap_ from $(( ${#res_args[@]} / 2 )) res dirs; R.java for: ${packages[*]-none}"
