# Build step: unpack the AARs, put their classes on the class path, link the resources with aapt into R.
set -e
t=target; rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/assets
S=""; P=""
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); mkdir -p $t/aar-x/$n; unzip -qo $a -d $t/aar-x/$n
  unzip -qo $t/aar-x/$n/classes.jar -d $t/classes
  [ -d $t/aar-x/$n/res ] && S="$S -S $t/aar-x/$n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-x/$n/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages ${P#:}:quiz.core.app:lib.quiz.main:com.app.core -F $t/classes/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/classes/resources.ap_
android_custom_package=com.zenmeren.wikiquiz
EOT
