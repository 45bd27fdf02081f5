#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes.jar onto target/classes, or target/test-classes for the test ones;
# res/ and assets/ for aapt), puts the chart scripts into the assets, and runs Debian's aapt to make R for the
# app and every AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets/js $T/classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    if [ -d "$dir/res" ]; then
        # aapt 1 knows <item type="id" name="x"/>, not <id name="x"/>, and no API 31 attribute lStar
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
# Robolectric's own AAR (androidx.test:monitor) goes on the test class path only
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > $T/test-aar-classes.jar
    unzip -q -o $T/test-aar-classes.jar -d $T/test-classes
done
cp "$(find $T/webjars -name jquery.min.js | head -1)" $T/assets/js/jquery-3.4.1.min.js
cp "$(find $T/webjars -name highcharts.js | head -1)" $T/assets/js/highcharts.js
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$extra"
# core's code reads ColorStateListItem_android_lStar, which the API 29 framework lacks: give it lStar's index
for r in $(grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r); do
    sed -i 's|^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);|&\n\1public static \2int ColorStateListItem_android_lStar=\3;|' "$r"
done
