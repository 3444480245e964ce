#!/usr/bin/env bash
# Unpacks the support-library AARs (classes onto the class path, res/ for aapt) and runs aapt, which
# makes R for the app's packages and the resource table (.ap_) that Robolectric loads.
set -euo pipefail
target="$1"; framework="$2"
root=$(pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=(-S "$root/src/main/res")
packages="mx.midavel:mx.elviren:mx.obdelix:mx.valnelix.resolver:com.android.utilities"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
assets="$root/src/main/assets"; [ -d "$assets" ] || assets="$target/assets"
aapt package -f -m --auto-add-overlay "${res_args[@]}" -I "$framework" \
    -M "$root/src/main/AndroidManifest.xml" -A "$assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=mx.obbevo
PROPS
