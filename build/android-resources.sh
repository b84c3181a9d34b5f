#!/usr/bin/env bash
# Maven step (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their
# classes on the class paths, makes R and target/resources.apk with Debian's aapt, packs the AAR
# classes into one jar for kotlinc and writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base/target"

unpack() { # $1: aar/<folder> to read, $2: classes folder to fill
    mkdir -p "$2"
    for aar in aar/"$1"/*/*.aar; do
        dir=aar/unpacked-$1/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
        done
    done
}
unpack main classes
unpack test test-classes

# aapt v1 knows only the long form of an id declaration.
find aar/unpacked-main -path '*/res/values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res=() packages=()
for dir in aar/unpacked-main/*; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -J generated-sources/r \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.apk

rm -f aar-classes.jar
jar cf aar-classes.jar -C classes .

mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.pelralor.prilodgenie
EOF
