# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and Debian's aapt
# compiles their resources with the app's into target/app.apk, writing R for each package.
# Installs Debian's aapt, framework-res.apk and unzip where missing.
set -e
[ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip; }
cd target
mkdir -p classes generated-sources/r
res= pkgs=
for a in aar/*.aar; do
  d=aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "${pkgs#:}" -F app.apk
