#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after maven-dependency-plugin has copied the AndroidX AARs into
# target/aar. Each AAR's classes go into target/classes, where the compile and test class paths both
# see them; Debian's aapt makes their R classes and the resource apk that Robolectric reads.
set -euo pipefail
rm -rf target/aar/x target/generated-sources/r
mkdir -p target/classes target/generated-sources/r target/aar/x
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        # aapt v1 takes <item type="id"> for the <id> tag, and its framework (API 29) lacks android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -m -J target/generated-sources/r -F target/resources.ap_
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: it takes the lStar entry's index.
sed -i 's/^\( *public static final int ColorStateListItem_\)\(lStar\s*=.*\)$/&\n\1android_\2/' \
    target/generated-sources/r/androidx/core/R.java
