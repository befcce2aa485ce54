"""Android part of the Maven build (run in generate-sources from the project root).

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their jars go to
target/classes (test-only AARs: target/test-classes), their res/ is packed with src/main/res by
Debian's aapt into target/resources.ap_, an R class is generated for each library package, the
app's ids are checked against the hand-written R.java, and Robolectric's test_config is written."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath('target')
A = T + '/aar'
main = {os.path.basename(p): p for p in glob.glob(A + '/main/*.aar')}
test = {n: p for n, p in ((os.path.basename(p), p) for p in glob.glob(A + '/test/*.aar')) if n not in main}
shutil.rmtree(A + '/x', ignore_errors=True)
res_dirs, pkgs, extra = [], {}, ''
for name, path in sorted(main.items()) + sorted(test.items()):
    out = T + ('/classes' if name in main else '/test-classes')
    with zipfile.ZipFile(path) as z:
        for j in [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
            zipfile.ZipFile(io.BytesIO(z.read(j))).extractall(out)
        manifest = z.read('AndroidManifest.xml').decode()
        if name in test:  # e.g. ui-test-manifest's ComponentActivity
            extra += ''.join(re.findall(r'<application[^>]*>(.*?)</application>', manifest, re.S))
        if 'R.txt' in z.namelist() and z.read('R.txt').strip():
            syms = z.read('R.txt').decode().splitlines()
            pkgs.setdefault(re.search(r'package="([^"]+)"', manifest)[1], set()).update(tuple(s.split()[1:3]) for s in syms)
        if not any(n.startswith('res/') and not n.endswith('/') for n in z.namelist()):
            continue
        d = f'{A}/x/{name[:-4]}'
        z.extractall(d, [n for n in z.namelist() if n.startswith('res/')])
        res_dirs += ['-S', d + '/res']
    for f in glob.glob(d + '/res/values*/*.xml'):  # aapt v1 knows no <id name=.../>
        s = open(f, encoding='utf-8').read()
        open(f, 'w', encoding='utf-8').write(re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', s))

app = open('src/main/AndroidManifest.xml', encoding='utf-8').read()
open(A + '/AndroidManifest.xml', 'w', encoding='utf-8').write(app.replace('</application>', extra + '</application>'))
os.makedirs(A + '/r', exist_ok=True)
# -I android-all 14: aapt can't read android-all 15's resources; Debian's framework-res.apk (API 29) lacks
# android:lStar and android:windowSplashScreen* that core and core-splashscreen use.
subprocess.run(['aapt', 'package', '-f', '--no-crunch', '--auto-add-overlay', '-M', A + '/AndroidManifest.xml',
                '-I', A + '/android-14.jar', '-F', T + '/resources.ap_', '-J', A + '/r', '--output-text-symbols',
                A + '/r', '-S', 'src/main/res'] + res_dirs, check=True)

# R.txt rows: "int type name 0x7f..." or "int[] styleable name { ... }"
rows = {}
for ln in open(A + '/r/R.txt'):
    kind, typ, nm, val = ln.rstrip('\n').split(' ', 3)
    rows.setdefault(typ, {})[nm] = (kind, val)
app_r = open('src/main/java/com/brisatec/mobile/R.java').read()
for typ, body in re.findall(r'static final class (\w+) \{(.*?)\n  \}', app_r, re.S):
    for nm, val in re.findall(r'int (\w+) = (0x[0-9a-f]+);', body):
        got = rows.get(typ, {}).get(nm, ('', 'missing'))[1]
        if got != val:
            sys.exit(f'R.java {typ}.{nm} = {val}, aapt gives {got}: fix src/main/res/values/public.xml')

gen = T + '/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
for pkg, names in pkgs.items():
    d = gen + '/' + pkg.replace('.', '/')
    os.makedirs(d)
    with open(d + '/R.java', 'w') as f:
        f.write(f'package {pkg};\npublic final class R {{\n')
        for typ in sorted(rows):
            body = ''.join(f'    public static final {kind} {nm} = {val.replace("{", "new int[]{")};\n'
                           for nm, (kind, val) in rows[typ].items() if (typ, nm) in names)
            if body:
                f.write(f'  public static final class {typ} {{\n{body}  }}\n')
        f.write('}\n')

cfg = T + '/test-classes/com/android/tools'
os.makedirs(cfg, exist_ok=True)
open(cfg + '/test_config.properties', 'w').write(
    f'android_merged_manifest={A}/AndroidManifest.xml\nandroid_resource_apk={T}/resources.ap_\n'
    'android_custom_package=com.brisatec.mobile\n')
