#!/usr/bin/env bash
# Puts each AAR's classes.jar into target/classes and writes an R class for each AAR from its
# R.txt, in the package that its AndroidManifest.xml names. R.txt gives 0x0 for a library's plain ids;
# these get distinct ids in the 0x7f range (views set tags by R.id, and a key of 0 throws).
# Styleable arrays and indices stay as R.txt gives them.
set -euo pipefail
target=$1
out=$target/generated-sources/r
mkdir -p "$target/classes" "$out"
next=$((0x7f010000))
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" classes.jar R.txt AndroidManifest.xml -d "$aar"
    unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
    [ -s "$aar/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    mkdir -p "$out/${pkg//.//}"
    next=$(awk -v pkg="$pkg" -v next_id="$next" -v file="$out/${pkg//.//}/R.java" '
        { types[$2] = 1
          if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); line[$2] = line[$2] "        public static final int[] " $3 " = " v ";\n" }
          else if ($2 == "styleable") line[$2] = line[$2] "        public static final int " $3 " = " $4 ";\n"
          else line[$2] = line[$2] sprintf("        public static final int %s = 0x%x;\n", $3, next_id++) }
        END {
          printf "package %s;\n\npublic final class R {\n", pkg > file
          for (t in types) printf "    public static final class %s {\n%s    }\n", t, line[t] > file
          print "}" > file
          print next_id }' "$aar/R.txt")
done
