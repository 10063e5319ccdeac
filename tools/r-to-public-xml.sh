#!/usr/bin/env bash
# Prints a res/values/public.xml that pins every id of a hand-written R.java, for aapt (v1):
#   tools/r-to-public-xml.sh src/main/java/com/example/app/R.java > src/main/res/values/public.xml
# R field names have '.' turned into '_'; for <style> this maps '_' back to '.', so a style whose
# real name has an '_' must be fixed by hand (aapt then says "Public symbol ... is not defined").
# Ids that only appear as @+id/... in layouts must also be declared in res/values/ids.xml.
set -euo pipefail
echo '<?xml version="1.0" encoding="utf-8"?>'
echo "<!-- Generated from ${1:?usage: r-to-public-xml.sh R.java} by tools/r-to-public-xml.sh -->"
echo '<resources>'
awk '
  /class[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*\{/ {
    t = $0; sub(/.*class[ \t]+/, "", t); sub(/[^A-Za-z0-9_].*/, "", t)
    if (t != "R") type = t
    next
  }
  type != "" && type != "styleable" && /static[ \t]+(final[ \t]+)?int[ \t]+[A-Za-z0-9_]+[ \t]*=/ {
    s = $0; sub(/.*static[ \t]+(final[ \t]+)?int[ \t]+/, "", s)
    name = s; sub(/[ \t]*=.*/, "", name)
    val = s; sub(/^[^=]*=[ \t]*/, "", val); sub(/[ \t]*;.*/, "", val)
    id = (val ~ /^0[xX]/) ? tolower(val) : sprintf("0x%08x", val + 0)
    if (type == "style") gsub(/_/, ".", name)
    printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, name, id
  }' "$1"
echo '</resources>'
