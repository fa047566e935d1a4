#!/usr/bin/env bash
# Builds the Android side of the Maven build: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, makes R and resources.ap_ with Debian's aapt, and writes
# one R class per library from its R.txt with the app's final ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r

# earlier -S folders win: a library comes before the libraries it depends on
first="material appcompat appcompat-resources"
ordered="$first $(ls $T/aars | sed 's/\.aar$//' | grep -vxF -f <(tr ' ' '\n' <<<"$first") | sort)"

res_args=(-S src/main/res)
packages=()
for name in $ordered; do
    dir=$T/aar-unpacked/$name
    unzip -q -o $T/aars/$name.aar -d "$dir"
    case $name in
        monitor|espresso-idling-resource) dest=$T/test-classes ;;  # Robolectric's own AARs
        *) dest=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
    done
    rm -rf $dest/module-info.class $dest/META-INF/versions
    if [ -d "$dir/res" ]; then
        # aapt v1 does not read a few forms that aapt2 accepts
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):$dir/R.txt")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T

# library R classes: the library's symbols with the values aapt gave them in the app
for entry in "${packages[@]}"; do
    pkg=${entry%%:*}
    [ "$pkg" = com.velvalin.downloaderstatus ] && continue
    out=$T/generated-sources/r/${pkg//.//}/R.java
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
        NR == FNR { key = $2 " " $3; kind[key] = $1; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); value[key] = $0; next }
        FNR == 1 { print "package " pkg ";\npublic final class R {" }
        { key = $2 " " $3; if (!(key in value) || done[key]++) next; lines[$2] = lines[$2] "    public static " \
            (kind[key] == "int[]" ? "int[] " : "int ") $3 " = " value[key] ";\n" }
        END { for (t in lines) printf "  public static final class %s {\n%s  }\n", t, lines[t]; print "}" }
    ' $T/R.txt "${entry#*:}" > "$out"
done
