#!/bin/bash
# Run by Maven in generate-sources: puts the classes of each AAR on the class path and compiles
# the app's resources with Debian's aapt into R classes and the resource package Robolectric loads.
#   $1  target folder   $2  framework-res.apk to link against
set -e
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() {   # unpack <aar folder> <classes folder>
    for aar in "$target"/aar/$1/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/exploded/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        true
    done
}
mkdir -p "$target/classes" "$target/test-classes"
rm -rf "$target/aar/exploded"
unpack main "$target/classes"
unpack test "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF/MANIFEST.MF"

# every AAR of the app with resources is an overlay; every one with R entries gets its own R
res=() packages=()
for dir in "$target"/aar/exploded/*; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    case "$(basename "$dir")" in monitor-*|espresso-*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    ${extra:+--extra-packages "$extra"}
