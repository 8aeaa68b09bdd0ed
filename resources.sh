#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources join the app's in aapt, which writes R and the resource apk (target/app.ap_).
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=()
for aar in $(find target/aars -name '*.aar' | sort); do
    dir=target/aar/$(dirname "${aar#target/aars/}" | tr / _)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
    if [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/app.ap_
