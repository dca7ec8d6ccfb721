#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here (run by the pom in generate-sources):
# unpacks the AARs (their classes go on the class path), compiles their resources and the app's with aapt2,
# links them against Android 14's framework resource table, generates and compiles R for the app and every
# library package, and writes Robolectric's test_config.properties.
# Usage: android-resources.sh [OUT] [CLASSES]   (defaults: target/android, target/classes)
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$(realpath -m "${1:-target/android}")
classes=${2:-target/classes}
libs=target/android-libs
mkdir -p "$libs" "$out" "$classes"

# Libraries: unpacked and compiled once, shared by every build of this checkout.
(
flock 9
if [ ! -f "$libs/done" ]; then
    dots=$HOME/.m2/repository/com/tbuonomo/dotsindicator/5.1.0/dotsindicator-5.1.0.aar
    # Its POM imports a BOM that the registry does not serve, so it is fetched alone, outside the pom.
    [ -f "$dots" ] || (cd /tmp && mvn -q -B dependency:get -Dartifact=com.tbuonomo:dotsindicator:5.1.0:aar -Dtransitive=false)
    cp "$dots" target/aars/com.tbuonomo.dotsindicator.aar
    # uCrop 2.2.0, the one served, is built on the old support library: rewritten to AndroidX as Gradle's
    # jetifier would.
    mvn -q -B -f scripts/jetifier-pom.xml dependency:build-classpath -Dmdep.outputFile="$top/target/jetifier-cp"
    java -cp "$(cat target/jetifier-cp)" scripts/Jetify.java target/aars/com.yalantis.ucrop.aar target/ucrop.aar
    mv target/ucrop.aar target/aars/com.yalantis.ucrop.aar
    rm -rf "$libs"/{aar,flat,classes}
    mkdir -p "$libs"/{aar,flat,classes}
    packages=()
    for f in target/aars/*.aar; do
        name=$(basename "$f" .aar)
        dir=$libs/aar/$name
        unzip -q -o "$f" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$libs/classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$libs/flat/$name.zip"
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
    (IFS=:; echo "${packages[*]}") > "$libs/packages"
    rm -f "$libs/framework.apk"
    mkdir -p "$libs/framework"
    unzip -q -o target/framework/android-all-14.jar AndroidManifest.xml resources.arsc -d "$libs/framework"
    (cd "$libs/framework" && zip -q -0 ../framework.apk AndroidManifest.xml resources.arsc)
    touch "$libs/done"
fi
) 9>target/android-libs.lock

# The app: compile, link, R.
app_res=()
if [ -d src/main/res ]; then
    rm -f "$out/app.zip"
    aapt2 compile --dir src/main/res -o "$out/app.zip"
    app_res=(-R "$out/app.zip")
fi
overlays=()
for f in "$libs"/flat/*.zip; do overlays+=(-R "$f"); done
rm -rf "$out/r-src.new"
mkdir -p "$out/r-src.new"
aapt2 link -o "$out/res.apk" -I "$libs/framework.apk" --manifest src/main/AndroidManifest.xml \
    "${overlays[@]}" "${app_res[@]}" --auto-add-overlay -A src/main/assets \
    --java "$out/r-src.new" --extra-packages "$(cat "$libs/packages")" 2> >(grep -v "Unknown chunk type" >&2)

# R is compiled only when it changed; then the classes that inlined its ids are compiled again.
sum=$(find "$out/r-src.new" -name R.java -print0 | sort -z | xargs -0 cat | md5sum | cut -d' ' -f1)
if [ "$sum" != "$(cat "$out/r-sum" 2>/dev/null)" ] || [ ! -f "$classes/com/nt/santacall/R.class" ]; then
    rm -rf "$out/r-src" "$out/r-classes"
    mv "$out/r-src.new" "$out/r-src"
    mkdir -p "$out/r-classes"
    find "$out/r-src" -name R.java > "$out/r-files"
    javac -J-Xmx3g -nowarn -encoding UTF-8 -d "$out/r-classes" @"$out/r-files"
    [ "$classes" = target/classes ] && rm -rf target/classes/com/nt target/test-classes/com/nt
    cp -r "$out/r-classes/." "$classes/"
    echo "$sum" > "$out/r-sum"
else
    rm -rf "$out/r-src.new"
fi
# The main build puts the libraries' classes beside the app's (dev-check puts them on its class path).
[ "$classes" != target/classes ] || [ -f "$classes/.libs-copied" ] || { cp -r "$libs/classes/." "$classes/"; touch "$classes/.libs-copied"; }

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/res.apk
android_custom_package=com.nt.santacall
EOF
