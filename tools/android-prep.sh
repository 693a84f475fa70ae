#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project dir.
# 1) stage sources: src/main/java + stubs/java minus the patterns in build-excludes.txt -> target/staged-src
#    (hard links; pom.xml's <sourceDirectory> points kotlinc and javac there)
# 2) unpack AARs: classes -> target/classes (test AARs -> target/test-classes), res -> target/aar/<name>/res
# 3) aapt (Debian's v1) against Debian's framework-res.apk (+ a tiny extension): R.java for the app + library packages, resource APK
# 4) test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
APP_PKG=es.rba.patrones
EXTRA_PKGS=com.allalin.articlelibrary:com.allalin.pageslibrary             # app-level extra R packages (colon separated)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res (API 29)

# host tools: Debian packages (all multi-arch: amd64, arm64)
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FRAMEWORK ]; then
  [ "$(id -u)" = 0 ] || { echo "need: sudo apt-get install aapt android-framework-res unzip" >&2; exit 1; }
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

# 1) staged sources. build-excludes.txt: one shell pattern per line, relative to src/main/java ('*' also matches '/')
S=$T/staged-src; rm -rf "$S"; mkdir -p "$S"
[ -d stubs/java ] && cp -rl stubs/java/. "$S"/
mapfile -t EX < <(sed 's/#.*//; s/[[:space:]]*$//; /^$/d' build-excludes.txt 2>/dev/null || true)
keep=(); n=0
while IFS= read -r f; do
  for p in "${EX[@]}"; do [[ $f == $p ]] && { n=$((n+1)); continue 2; }; done
  keep+=("$f")
done < <(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) -printf '%P\n' | sort)
(cd src/main/java && cp -l --parents "${keep[@]}" "$S"/)   # fails loudly if a stub and a kept file share a path
echo "staged ${#keep[@]} source files, excluded $n (build-excludes.txt)"

# 2) AARs
stamp=$T/classes/.aars-unpacked   # redo when target/classes was cleaned or an AAR changed
if [ ! -f "$stamp" ] || [ ! -d "$T/aar" ] || [ -n "$(find "$T/aars" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
  for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in "$T"/aars/$scope/*.aar; do
      d=$T/aar/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$out" || [ $? = 1 ]; }; done  # 1: empty jar
    done
  done
  python3 tools/aar_res.py compat "$T"/aar/*/res
  touch "$stamp"
fi

# 3) aapt. framework-ext.apk: framework attrs newer than API 29 that AndroidX uses (core 1.13: android:lStar), as an
#    extension of package android with their real ids (android.R.attr in SDK 35), so aapt v1 can link them
X=$T/framework-ext; mkdir -p "$X/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$X/res/values/public.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X.apk"
RES_ARGS=()
for d in "$T"/aar/*/; do [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res"); done
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -I "$X.apk" --custom-package "$APP_PKG" --extra-packages "$EXTRA_PKGS" \
  -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)  # W: ext entry counts
python3 tools/aar_res.py libr "$T/R.txt" "$GEN" "$T"/aar/*/   # R of each AAR package

# 4) Robolectric
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOT
