package ru.lanrodex.app.update

/**
 * Pure update policy — every decision the updater makes, with no Android and
 * no I/O.
 *
 *  - [decide] picks the release to offer and whether it is mandatory;
 *  - [mandatory] + [minVersionFor] tell whether an installed build is below
 *    its floor, and [nextMinVersion] carries the floor across fetches.
 */
object UpdatePolicy {

    /** What this installation knows about itself. */
    data class Installed(
        val versionName: String,
        val versionCode: Int,
        /** Identifier hashed into this installation's rollout bucket. */
        val installId: String,
    )

    /** One channel's manifest, as the updater reads it. */
    data class Release(
        val version: String,
        val versionCode: Int,
        /** Blob path of the release. */
        val path: String,
        val sha512: String,
        val size: Long,
        /** Share of installations this build is offered to, 0-100. */
        val percent: Int,
    )

    /** The checker's answer: the release to offer, if any. */
    data class Decision(
        val release: Release?,
        val mandatory: Boolean,
        val required: Boolean,
    )

    /**
     * Decide what to offer. Pure; the rollout-gated [offered] release is
     * captured before the mandatory override.
     *
     * Below the floor rollout is ignored and every qualifying release counts;
     * at or above it, only what [inRollout] admits is offered.
     *
     * [beta] is the beta channel's manifest, or null when there is none. It is
     * consulted only when [channel] is "beta". Of the two channels' offers,
     * the newer qualifying versionCode wins.
     */
    fun decide(
        current: Installed,
        channel: String,
        minStableVersion: String?,
        stable: Release?,
        beta: Release? = null,
    ): Decision {
        /**
         * Captured before the floor check so that, when nothing qualifies below the floor, the
         * rollout-gated stable release is still what gets offered.
         */
        val offered = stable?.takeIf { offered(it, current) }
        if (!mandatory(current.versionName, minStableVersion)) {
            // Above the floor only the stable manifest is considered, whatever the channel.
            return Decision(release = offered, mandatory = false, required = false)
        }
        // Mandatory: rollout cannot gate enforcement, so the rolled-out copy
        // would otherwise hide a needed build from every excluded install.
        val candidates = listOfNotNull(stable, beta.takeIf { channel == "beta" })
            .filter { qualifies(it, current, minStableVersion) }
        /**
         * On equal versionCodes the first candidate, stable, is kept.
         */
        val release = candidates.maxByOrNull { it.versionCode }
        return if (release != null) {
            Decision(release, mandatory = true, required = true)
        } else {
            // Below the floor but nothing qualifies: the update is still
            // required, there is just nothing to fetch.
            Decision(offered, mandatory = false, required = true)
        }
    }

    /**
     * May this release become a mandatory target? It must be strictly newer
     * than [current] and, when a floor is set, not below [minStableVersion].
     */
    fun qualifies(release: Release?, current: Installed, minStableVersion: String?): Boolean {
        // An equal versionCode is not newer, so the running build itself never qualifies.
        if (release == null || !newer(current.versionCode, release.versionCode)) return false
        // A blank floor means no floor, so any strictly newer release qualifies.
        val floor = minStableVersion?.takeUnless { it.isBlank() } ?: return true
        // A release exactly at the floor qualifies.
        return !older(release.version, floor)
    }

    /** Strictly newer by versionCode — the only ordering that is monotonic. */
    fun newer(installedVersionCode: Int, candidateVersionCode: Int): Boolean =
        candidateVersionCode > installedVersionCode

    /** Strictly newer than [current] and inside the release's rollout share. */
    fun offered(release: Release?, current: Installed): Boolean =
        release != null &&
            newer(current.versionCode, release.versionCode) &&
            inRollout(current.installId, release.percent)

    /**
     * Is [installId] inside [percent]% of the audience? Everyone at 100 or
     * more, nobody at 0 or less.
     */
    fun inRollout(installId: String, percent: Int): Boolean {
        // Bounds are checked first, so 100 admits every id without hashing.
        if (percent >= 100) return true
        if (percent <= 0) return false
        // Widened to Long before taking the absolute value, so the bucket is
        // always 0..99.
        val bucket = Math.abs(installId.hashCode().toLong() % 100L)
        // A percent of 25 admits buckets 0..24. String.hashCode is fixed for a given string, so an
        // installation keeps its bucket, and raising percent only adds installations.
        return bucket < percent.toLong()
    }

    /** The floor to keep after a manifest fetch with outcome [fetch]. */
    fun nextMinVersion(current: String?, fetch: Fetch, candidate: String?): String? = when (fetch) {
        // Present: take the manifest's floor.
        Fetch.OK -> candidate
        // Absent: declare the past clean (grandfathering).
        Fetch.MISSING -> null
        // Unreachable: never trust silence to UN-enforce.
        Fetch.FAILED -> current
    }

    enum class Fetch { OK, MISSING, FAILED }

    /** Enforce iff there IS a floor and the running build is below it. */
    fun mandatory(current: String, minStableVersion: String?): Boolean {
        val min = minStableVersion?.let(::normalize)
        // A blank floor normalizes to "" and never enforces.
        return !min.isNullOrEmpty() && older(current, min)
    }

    /**
     * The floor to enforce for a build on [channel]: the stable floor always,
     * plus the beta floor only on the "beta" channel. The higher of the two
     * is what is enforced.
     */
    fun minVersionFor(stableFloor: String?, betaFloor: String?, channel: String): String? {
        val stable = stableFloor?.let(::normalize)?.takeIf { it.isNotEmpty() }
        // Blank floors become null here, so they never override the other floor.
        val beta = if (channel == "beta") betaFloor?.let(::normalize)?.takeIf { it.isNotEmpty() } else null
        // Example: stable "1.4.0" and beta "1.5.0" give "1.5.0" on "beta" and "1.4.0" on any other
        // channel.
        return when {
            stable == null -> beta
            beta == null -> stable
            else -> if (older(stable, beta)) beta else stable
        }
    }

    /**
     * Numeric major.minor.patch order — NOT raw string compare ("0.13.10" <
     * "0.13.9"). Pre-release/metadata suffixes are ignored: this orders
     * floors/builds within a line, not a SemVer total order.
     */
    fun older(a: String, b: String): Boolean {
        val partsA = parts(a)
        val partsB = parts(b)
        // Missing components count as 0 and non-numeric ones parse as 0, so "1.2" equals "1.2.0".
        // Example: "0.13.9" vs "0.13.10" compares 9 < 10 and is older.
        for (i in 0 until 3) { // major.minor.patch lexicographic
            val x = partsA.getOrElse(i) { 0 }
            val y = partsB.getOrElse(i) { 0 }
            if (x != y) return x < y
        }
        // Equal versions are not older, so a build exactly at the floor is not mandatory.
        return false
    }

    /**
     * Trimming comes first, so " v1.2" also loses its prefix.
     */
    fun normalize(version: String): String = version.trim().removePrefix("v").removePrefix("V")

    private fun parts(version: String): List<Int> =
        normalize(version).substringBefore('-').substringBefore('+').split('.')
            .map { it.toIntOrNull() ?: 0 }
}
