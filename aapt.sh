#!/bin/bash
# Makes R.java and the packaged resources with Debian's aapt (run by Maven in generate-sources) and
# puts the AARs' classes into target/classes, since Maven puts no .aar on a classpath.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
S=()
P=()
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        # aapt 1 reads neither <id name=".."/> nor a format on an android: attribute
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' -e '/<attr[^>]*name="android:/s/ format="[^"]*"//' {} +
        S+=(-S "$d/res")
        P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.study.hanzi\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/classes/com/android/tools/test_config.properties
