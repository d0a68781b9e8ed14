#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# makes R with Debian's aapt from src/main/res and the AARs' resources, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=(-S src/main/res); pkgs=()
for a in $t/aars/main/*.aar $t/aars/test/*.aar; do
    n=$(basename "$a" .aar); d=$t/aar/$n
    [ -f "$t/aars/main/$n.aar" ] && [[ $a == $t/aars/test/* ]] && continue
    into=$t/classes; [[ $a == $t/aars/test/* ]] && into=$t/test-classes
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $into; done
    fi
    [[ $a == $t/aars/test/* ]] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/proverty.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/proverty.ap_
android_custom_package=com.zt.proverty
PROPS
