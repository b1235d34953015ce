#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support-library AARs, puts their classes on the
# class path and builds R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/test-libs" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-libs" "$T/generated-sources/r"

# unpack LIST DEST: each AAR of LIST into a folder of its own, its jars into DEST
unpack() {
    for aar in $(tr ':' ' ' < "$1"); do
        grep -qxF "$aar" "$3" 2>/dev/null && continue
        local dir="$T/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        echo "$aar" >> "$T/aar/unpacked.txt"
        echo "$dir" >> "$T/aar/$4"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
    done
    return 0
}
unpack "$T/aar-compile.txt" "$T/classes" /dev/null main.txt
unpack "$T/aar-test.txt" "$T/test-libs" "$T/aar/unpacked.txt" test.txt

res=() packages=()
while read -r dir; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < "$T/aar/main.txt"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
