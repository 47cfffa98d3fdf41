#!/usr/bin/env bash
# Android-under-Maven preparation, run by Maven in generate-sources:
#  1. the compiled source tree: src/main/java less the paths listed in build/excluded-sources.txt;
#  2. each AAR's classes on the class path (test AARs beside the test classes);
#  3. R classes and the resource apk from src/main/res and the AARs' res/ (Debian's aapt);
#  4. Robolectric's test_config.properties;
#  5. the Kotlin sources, compiled before javac by the embeddable Kotlin compiler, which the
#     kotlin-android-extensions plugin (kotlinx.android.synthetic) needs.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
cd "$root"

# 1. sources
rm -rf "$target/src-main"
mkdir -p "$target/src-main"
mapfile -t excludes < <(grep -v '^\s*#' build/excluded-sources.txt | sed '/^\s*$/d')
( cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) ) | sed 's|^\./||' | while read -r f; do
  skip=0
  for p in "${excludes[@]}"; do
    case "$f" in $p) skip=1; break;; esac
  done
  if [ $skip = 0 ]; then
    mkdir -p "$target/src-main/$(dirname "$f")"
    ln -s "$root/src/main/java/$f" "$target/src-main/$f"
  fi
done

# 2. AAR classes
mkdir -p "$target/classes" "$target/test-classes"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || { mkdir -p "$aar"; unzip -qo "$file" -d "$aar"; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.test*) out=$target/test-classes;; *) out=$target/classes;; esac
  stamp="$aar/.unpacked"
  if [ ! -f "$stamp" ]; then
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qqo "$jar" -d "$out" || [ $? = 11 ]; }
    done
    touch "$stamp"
  fi
  case "$pkg" in androidx.test*) continue;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ] || [ -d "$aar/res" ]; then
    packages+=("$pkg")
  fi
done
packages+=(com.fendatix.base)

# 3. R and the resource apk
mkdir -p "$target/generated-sources/r" "$target/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

# 4. Robolectric's view of the app
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.fendatix.evpop
PROPS

# 5. Kotlin
if [ -n "$(find "$target/src-main" -name '*.kt' | head -1)" ]; then
  kotlin_sources=("$target/src-main" "$target/generated-sources/r")
  for d in stubs/sdk stubs/api-server/java; do [ -d "$d" ] && kotlin_sources+=("$root/$d"); done
  java -cp "$(ls "$target"/kotlinc/*.jar | tr '\n' ':')" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -nowarn -jvm-target 17 -Xskip-metadata-version-check \
    -Xplugin="$target/plugins/kotlin-android-extensions.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=com.fendatix.evpop \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res" \
    -Xnullability-annotations=@android.annotation:warn \
    -classpath "$(ls "$target"/aars/*/classes.jar | grep -v androidx | tr '\n' ':')$(tr ':' '\n' < "$target/compile.classpath" | grep -v '\.aar$' | tr '\n' ':')" \
    -d "$target/classes" "${kotlin_sources[@]}"
fi
