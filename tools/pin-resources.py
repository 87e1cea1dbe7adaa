#!/usr/bin/env python3
# Writes src/main/res/values/public.xml: every resource that res/ defines, pinned to its id in the
# tracked R.java (ids used by the layouts get an <item type="id"> entry too). Run after adding one.
import os, re
res = 'src/main/res'
rjava = open('src/main/java/wj/pinke/R.java').read()
ids = {}
for cls, body in re.findall(r'class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, val in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
        ids[(cls, name)] = val
found, viewids = set(), set()
for d in sorted(os.listdir(res)):
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if d.startswith('values'):
            if f == 'public.xml':
                continue
            for t, n in re.findall(r'<(string|color|dimen|style|string-array|array)\s+name="(\w+)"', open(path).read()):
                found.add(({'string-array': 'array'}.get(t, t), n))
        else:
            found.add((d.split('-')[0], f.split('.')[0]))
            if f.endswith('.xml'):
                viewids |= set(re.findall(r'@\+?id/(\w+)', open(path).read()))
found |= {('id', i) for i in viewids}
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
lines += ['    <item type="id" name="%s"/>' % i for i in sorted(viewids)]
for t, n in sorted(found):
    if (t, n) not in ids:
        raise SystemExit('not in R.java: %s/%s' % (t, n))
    lines.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, ids[(t, n)]))
open(os.path.join(res, 'values', 'public.xml'), 'w').write('\n'.join(lines + ['</resources>', '']))
