#!/usr/bin/env bash
# Makes the R classes and the resource apk of the app ($1) with the AARs' resources ($2/<name>/),
# the font assets, and the Robolectric config that points at them.
set -euo pipefail
app=$1
aars=$2
target=$app/target
framework=/usr/share/android-framework-res/framework-res.apk

# The fonts that the code names are copies of one that the machine has.
font=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
mkdir -p "$target/assets"
for name in NotoSansKR-{Thin,Light,Regular,Medium,Bold}-Hestia.otf DoHyeon-Regular.ttf \
            Sora-{ExtraLight,Light,Medium,SemiBold,Bold,ExtraBold}.ttf; do
    cp "$font" "$target/assets/$name"
done

res=(-S "$app/src/main/res")
packages=()
for lib in "$aars"/*/; do
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$lib/AndroidManifest.xml")
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$app/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" -A "$target/assets" \
    -J "$target/generated-sources/r" --custom-package com.dalnolin.mmt --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalnolin.mmt
EOF
