"""Builds the area picker's data, src/main/res/raw/china_province_city_zone.db, from the npm
package china-area-data 5.0.1 (its data.json: parent code -> {code: name}, top level "86").

Rows go in the package's order; ProSort, CitySort and ZoneID count from 1 over the whole table,
and a city's ProID is its province's ProSort, a zone's CityID its city's CitySort. A
municipality's "市辖区" and "县" become one city of the municipality's name; the county-level
cities under "省直辖县级行政区划" / "自治区直辖县级行政区划" become cities of their province;
the placeholder district "市辖区" is left out. Cities without districts (these, Hong Kong's and
Macao's districts, 嘉峪关市) end the pick at the city."""
import json, os, sqlite3, subprocess, tarfile, tempfile

OUT = os.path.join(os.path.dirname(__file__), '..', 'src/main/res/raw/china_province_city_zone.db')

with tempfile.TemporaryDirectory() as tmp:
    subprocess.run(['npm', 'pack', '-q', 'china-area-data@5.0.1'], cwd=tmp, check=True, stdout=subprocess.DEVNULL)
    with tarfile.open(os.path.join(tmp, 'china-area-data-5.0.1.tgz')) as tgz:
        data = json.load(tgz.extractfile('package/data.json'))

if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.executescript('CREATE TABLE T_Province (ProName TEXT, ProSort INTEGER);'
                 'CREATE TABLE T_City (CityName TEXT, CitySort INTEGER, ProID INTEGER);'
                 'CREATE TABLE T_Zone (ZoneName TEXT, ZoneID INTEGER, CityID INTEGER);')
city_sort = zone_id = 0
for pro_sort, (pro_code, pro_name) in enumerate(data['86'].items(), 1):
    db.execute('INSERT INTO T_Province VALUES (?, ?)', (pro_name, pro_sort))
    cities = {}  # name -> codes whose children are its districts
    for code, name in data.get(pro_code, {}).items():
        if name in ('市辖区', '县'):
            cities.setdefault(pro_name, []).append(code)
        elif name.endswith('直辖县级行政区划'):
            for sub_code, sub_name in data[code].items():
                cities.setdefault(sub_name, []).append(sub_code)
        else:
            cities.setdefault(name, []).append(code)
    for name, codes in cities.items():
        city_sort += 1
        db.execute('INSERT INTO T_City VALUES (?, ?, ?)', (name, city_sort, pro_sort))
        for code in codes:
            for zone in data.get(code, {}).values():
                if zone != '市辖区':
                    zone_id += 1
                    db.execute('INSERT INTO T_Zone VALUES (?, ?, ?)', (zone, zone_id, city_sort))
db.commit()
db.execute('VACUUM')
db.close()
