#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test} into what a
# Gradle-less build needs:
#   * classes.jar (+ libs/*.jar) of each AAR unpacked into target/classes (test AARs: target/test-classes)
#   * one resources apk (aapt, linked against Debian's Android-10 framework-res.apk) holding the app's
#     and all libraries' resources, and the R classes of the app and of every library package
#     (compiled with javac into target/classes)
#   * com/android/tools/test_config.properties on the test class path, telling Robolectric where
#     the apk and the manifest are (binary resources mode)
# usage: android.sh BASEDIR TARGETDIR APP_PACKAGE
set -euo pipefail
base=$1; target=$2; pkg=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
work=$target/android

# --- tools: aapt + framework-res.apk (Debian packages, exist for amd64 and arm64), unzip
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "[android.sh] installing aapt android-framework-res unzip with apt-get" >&2
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

manifest=$base/src/main/AndroidManifest.xml
# --- skip everything when nothing changed since the last run
stamp_in=$( (ls -l "$target"/aar/*/*.aar; find "$base/src/main/res" "$manifest" "$0" -type f -exec md5sum {} + 2>/dev/null) | md5sum | cut -c1-32)
if [ -f "$work/stamp" ] && [ "$(cat "$work/stamp")" = "$stamp_in" ] && [ -f "$work/resources.apk" ] \
   && [ -f "$target/test-classes/com/android/tools/test_config.properties" ] && [ -d "$target/classes/androidx" ]; then
  echo "[android.sh] up to date"; exit 0
fi
# start over (also drops classes of AARs that are no longer listed); kotlinc/javac refill target/classes later
rm -rf "$work" "$target/classes" "$target/test-classes"
mkdir -p "$work/aar" "$work/gen" "$work/assets" "$target/classes" "$target/test-classes"

res_dirs=(); pkgs=()
for kind in main test; do
  [ $kind = main ] && out=$target/classes || out=$target/test-classes
  for aar in "$target"/aar/$kind/*.aar; do
    name=$(basename "$aar" .aar); d=$work/aar/$name
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$work/assets/"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$p")
      [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
    fi
  done
done

# android: attributes newer than Debian's Android-10 framework-res.apk (e.g. android:lStar, API 31, used by
# androidx.core >= 1.7): aapt would stop with "unable to find attribute android:lStar". A styleable reference
# <attr name="android:X"/> becomes a local attr "android_X", so R.styleable.<S>_android_X still exists (it just
# never matches a value); a style <item name="android:X"> is dropped.
refs=$(grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$work"/aar/*/res 2>/dev/null | sed 's/name="android:\(.*\)"/\1/' | sort -u)
if [ -n "$refs" ]; then
  known=$(aapt dump resources "$FRAMEWORK_RES" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x40000000.*/\1/p' | sort -u)
  for a in $(comm -23 <(echo "$refs") <(echo "$known")); do
    echo "[android.sh] android:$a is not in $(basename "$FRAMEWORK_RES"): patched in $(grep -rl "\"android:$a\"" "$work"/aar/*/res | sed "s#$work/aar/##" | tr '\n' ' ')"
    grep -rl "\"android:$a\"" "$work"/aar/*/res | xargs sed -i \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|float|integer|boolean|fraction\"/>#g" \
      -e "/<item name=\"android:$a\"/d"
  done
fi

app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$FRAMEWORK_RES" "${app_res[@]}" "${res_dirs[@]}" \
  --extra-packages "$extra" -J "$work/gen" --output-text-symbols "$work" \
  -F "$work/resources.apk"
javac -nowarn --release 11 -d "$target/classes" $(find "$work/gen" -name R.java)

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.apk
android_merged_manifest=$manifest
android_merged_assets=$work/assets
android_custom_package=$pkg
PROPS
echo "$stamp_in" > "$work/stamp"
echo "[android.sh] $(ls "$target"/aar/*/*.aar | wc -l) AARs, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + $pkg"
