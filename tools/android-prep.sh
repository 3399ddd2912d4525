#!/usr/bin/env bash
# Android build steps Maven can't do by itself. Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin (build-classpath, phase initialize) wrote the resolved AAR files to
# target/aar-main.txt (compile+runtime scope) and target/aar-test.txt (all scopes).
#  1. unzip each AAR into target/aar/<name>/; its classes.jar (+ libs/*.jar) classes go to
#     target/classes (main AARs) or target/test-classes (test-only AARs): both directories are
#     already on Maven's compile/test class paths, so javac, kotlinc and surefire see them.
#  2. patch AAR res syntax that aapt 1 rejects (see below); the project's own res is not touched.
#  3. aapt (Debian aapt 10) links src/main/res + AAR res (+ src/main/assets and AAR assets, merged)
#     against framework-res.apk (API 29):
#     app R.java -> target/generated-sources/r, compiled resources -> target/resources.ap_
#     (Robolectric reads it through com/android/tools/test_config.properties).
#     The same R is also written under com.mellelor and io.jaldafen.android, whose files read it there.
#  4. one R.java per library package (libraries' classes.jar use <their package>.R), holding only
#     the symbols of that library's R.txt with the final ids from the app's R.txt (as AGP does).
set -euo pipefail
base=${1:?basedir}; out=${2:?builddir}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip perl awk; do
  command -v $t >/dev/null || { echo "android-prep: $t not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-prep: $fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

aars=$out/aar; gen=$out/generated-sources/r; sym=$out/r-txt
rm -rf "$aars" "$gen" "$sym" "$out/main-src"; mkdir -p "$aars" "$gen" "$sym" "$out/classes" "$out/test-classes"

list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t main < <(list "$out/aar-main.txt")
mapfile -t all  < <(list "$out/aar-test.txt")

unpack() {  # $1 = .aar file, $2 = class output dir; prints the unpack dir
  local d; d=$aars/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  if [ -d "$d/res" ]; then
    # aapt2-era syntax in AAR values that aapt 1 rejects:
    #   <id name="x"/>                           -> <item type="id" name="x"/>
    #   <attr format="float" name="android:x"/>  -> <attr name="android:x"/> (no re-typing framework attrs)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">(-?[0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # resources for API 30+ (values-v31, color-v31, ...) can't link against framework-res 29: drop them
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    # core >= 1.7 declares <attr name="android:lStar"/> (API 31) in a styleable: make it a local attr
    # named android_lStar, so the R field (ColorStateListItem_android_lStar) keeps its name
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr name="android:lStar"( ?/>|></attr>)#<attr name="android_lStar" format="float"/>#g' {} +
    # <macro name="m">value</macro> (aapt2 only, material >= 1.7): substitute @macro/m, drop the definitions
    find "$d/res" -path '*/values*/*.xml' -exec perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">(.*?)<\/macro>/gs' {} + > "$d/macros.tsv"
    if [ -s "$d/macros.tsv" ]; then
      M="$d/macros.tsv" find "$d/res" -name '*.xml' -exec perl -0pi -e 'BEGIN { local $/ = "\n"; open F, "<", $ENV{M}; while (<F>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
        s#<macro name="[^"]+">.*?</macro>##gs; for my $i (1..5) { s#\@macro/(\w+)#$m{$1}#g }' {} +
    fi
    # forward references to ids in layouts etc.: "@id/x" before x is declared -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  fi
  echo "$d"
}

res=(-S "$base/src/main/res"); libs=()
assets=$out/merged-assets; rm -rf "$assets"; mkdir -p "$assets"   # aapt 1 takes one -A: merge
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi
for a in "${main[@]}"; do
  d=$(unpack "$a" "$out/classes")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$assets/"; fi
  if [ -s "$d/R.txt" ]; then libs+=("$d"); fi
done
for a in "${all[@]}"; do   # test-only AARs (androidx.test:monitor, ...): classes only
  printf '%s\n' "${main[@]}" | grep -qxF "$a" || unpack "$a" "$out/test-classes" >/dev/null
done

aapt package -f -m --auto-add-overlay --extra-packages com.mellelor:io.jaldafen.android \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  -A "$assets" -J "$gen" --output-text-symbols "$sym" -F "$out/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
n=0
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] || continue
  dir=$gen/${pkg//.//}; mkdir -p "$dir"
  # two AARs may share a package: merge their R.txt symbols
  cat "$d/R.txt" >> "$dir/R.txt.in"
done
for f in $(find "$gen" -name R.txt.in); do
  pkg=$(dirname "${f#$gen/}" | tr / .)
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3; if (k in seen) next; seen[k] = 1
      if (!(k in val)) { kind[k] = $1; val[k] = ($1 == "int[]") ? "{ }" : "0" }  # dropped (e.g. -v31 only): keep the field
      if (!($2 in types)) { types[$2] = 1; order[++nt] = $2 }
      body[$2] = body[$2] "    public static " kind[k] " " $3 " = " val[k] ";\n" }
    END { print "/* generated by tools/android-prep.sh from R.txt */\npackage " pkg ";\n\npublic final class R {"
          for (i = 1; i <= nt; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' "$sym/R.txt" "$f" > "${f%.in}"
  mv "${f%.in}" "$(dirname "$f")/R.java"; rm "$f"; n=$((n + 1))
done
echo "android-prep: ${#main[@]} main AARs ($(( ${#res[@]} / 2 - 1 )) with res), $(( ${#all[@]} - ${#main[@]} )) test-only AARs, R classes for $n library packages"
