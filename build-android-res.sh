#!/usr/bin/env bash
# Android resource step for a plain-Maven build (called by exec-maven-plugin in generate-sources).
#   build-android-res.sh BASEDIR BUILDDIR APP_PACKAGE [EXTRA_R_PACKAGES]
#   EXTRA_R_PACKAGES: colon-separated packages of the app's own modules that get an R of their own
# Expects (from maven-dependency-plugin, phase initialize):
#   BUILDDIR/aar/main/*.aar         compile/runtime-scope AARs (copy-dependencies)
#   BUILDDIR/aar/test/*.aar         test-scope AARs
#   /usr/share/android-framework-res/framework-res.apk   (Debian package android-framework-res, API 29;
#                                   used for aapt -I; ANDROID_FRAMEWORK_APK overrides it)
# Produces:
#   BUILDDIR/classes/...            classes.jar (+ libs/*.jar) of every main AAR
#   BUILDDIR/test-classes/...       classes.jar (+ libs/*.jar) of every test AAR
#   BUILDDIR/generated-sources/r/   R.java for APP_PACKAGE, EXTRA_R_PACKAGES and every AAR package that
#                                   has resources
#   BUILDDIR/android/resources.ap_  compiled resources + binary manifest + assets (Robolectric binary mode)
#   BUILDDIR/android/AndroidManifest.xml   text manifest given to Robolectric (the app's; it has <uses-sdk>)
#   BUILDDIR/test-classes/com/android/tools/test_config.properties
set -euo pipefail

BASEDIR=$1
OUT=$2
PKG=$3
APP_EXTRA=${4:-}
MAIN=$BASEDIR/src/main
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null 2>&1 || { echo "error: '$AAPT' not found (apt-get install -y aapt)" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "error: unzip not found (apt-get install -y unzip)" >&2; exit 1; }

mkdir -p "$OUT/android" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# --- framework resource table for aapt -I ------------------------------------------------------
# Debian's API-29 framework-res.apk. It cannot link androidx.core >= 1.7 (android:lStar is API 31):
# keep the AndroidX set below core 1.7.
FW_APK=${ANDROID_FRAMEWORK_APK:-/usr/share/android-framework-res/framework-res.apk}
[ -f "$FW_APK" ] || { echo "error: $FW_APK not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# --- AARs: classes onto the class path, res/ into the aapt run --------------------------------
RES_ARGS=()
ASSET_ARGS=()
PKGS=()
[ -n "$APP_EXTRA" ] && PKGS+=(${APP_EXTRA//:/ })
for scope in main test; do
  dest=$OUT/classes
  [ "$scope" = test ] && dest=$OUT/test-classes
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"
      unzip -qo "$aar" -d "$d"
      # aapt v1 does not know aapt2's <id name="x"/> shorthand: rewrite to <item type="id">. Still needed with
      # the 2021-era set (lifecycle-runtime/-viewmodel 2.3.1, savedstate 1.1.0); NO_ID_REWRITE=1 skips it.
      if [ -d "$d/res" ] && [ -z "${NO_ID_REWRITE:-}" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item name="\1" type="id"/>#g' {} +
      fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
      p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
      [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
    fi
    if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then
      ASSET_ARGS+=(-A "$d/assets")
    fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# --- text manifest for Robolectric and aapt ---------------------------------------------------
MANIFEST=$OUT/android/AndroidManifest.xml
cp "$MAIN/AndroidManifest.xml" "$MANIFEST"

# --- aapt ------------------------------------------------------------------------------------
ASSETS=()
[ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets")
ASSETS+=("${ASSET_ARGS[@]}")
EXTRA_ARGS=()
[ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")
rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FW_APK"
  -S "$MAIN/res" "${RES_ARGS[@]}"
  "${ASSETS[@]}"
  -J "$OUT/generated-sources/r"
  "${EXTRA_ARGS[@]}"
  --output-text-symbols "$OUT/android"
  -F "$OUT/android/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/android/aapt-command.txt"
"${CMD[@]}" || { echo "aapt failed; command: $(cat "$OUT/android/aapt-command.txt")" >&2; exit 1; }

# --- where Robolectric finds the compiled resources -------------------------------------------
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$OUT/android/resources.ap_"
  [ -d "$MAIN/assets" ] && echo "android_merged_assets=$MAIN/assets"
  echo "android_custom_package=$PKG"
} > "$OUT/test-classes/com/android/tools/test_config.properties"
[ -n "${VERBOSE:-}" ] && echo "android resources: $(( ${#RES_ARGS[@]} / 2 )) AAR res dirs; R packages: $PKG${EXTRA:+:$EXTRA}"
exit 0
