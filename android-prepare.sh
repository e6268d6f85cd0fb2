#!/bin/bash
# Run by Maven (generate-sources): turns the AARs and AndroidX jars that maven-dependency-plugin
# copied into target/deps into what a JVM build can use. Classes are unzipped onto the class paths,
# resources are compiled by Debian's aapt into the resource package that Robolectric reads, the R
# classes of the libraries are generated, and test_config.properties tells Robolectric where it all is.
set -euo pipefail
t=target
mkdir -p $t/aar
res=()
pkgs=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p "$out/META-INF"
    for f in "$t/deps/$scope"/*; do
        name=$(basename "${f%.*}")
        jars=("$f")
        if [[ $f == *.aar ]]; then
            d=$t/aar/$name
            unzip -qo "$f" -d "$d"
            jars=("$d/classes.jar" "$d"/libs/*.jar)
            if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
                res+=(-S "$d/res")
                pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
            fi
        fi
        for j in "${jars[@]}"; do
            [ -f "$j" ] || continue
            unzip -qo "$j" -d "$out"
            # Kotlin modules are found by their files' contents: give each jar's its own name.
            for m in "$out"/META-INF/*.kotlin_module; do
                [[ -e $m && $(basename "$m") != dep-* ]] && mv "$m" "$out/META-INF/dep-$name-$(basename "$m")"
            done
        done
    done
    rm -rf "$out/module-info.class" "$out/META-INF/versions"
done

# aapt v1 knows the API 29 framework: drop newer resource folders that name android: attributes,
# androidx.core's android:lStar attribute, and write aapt2's <id/> form as aapt v1 reads it.
for d in $t/aar/*/res; do
    for v in "$d"/*-v3[0-9]*; do
        [ -d "$v" ] && grep -rq 'android:' "$v" && rm -r "$v"
    done
    find "$d" -name '*.xml' -path '*values*' -exec sed -i \
        -e '/<attr name="android:lStar"\/>/d' \
        -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
done

gen=$t/generated-sources/r
mkdir -p "$gen" $t/assets
aapt package -f --auto-add-overlay --non-constant-id -m -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A $t/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F $t/resources.ap_
# The committed R.java stands; res/values/public.xml gives its resources the same ids.
rm "$gen/com/garbetec/R.java"
# androidx.core reads android:lStar under its own name; on SDK 31+ it must exist.
find "$gen" -name R.java -exec sed -i \
    's/public static int ColorStateListItem_lStar = \([0-9]*\);/&\n        public static int ColorStateListItem_android_lStar = \1;/' {} +

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.garbetec
PROPS
