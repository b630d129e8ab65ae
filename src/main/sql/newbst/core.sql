-- newbst.db, core part: airports for the plane page, long-distance bus city codes (WebViewActivity via BusUtils)
create table airout (name text, country text, code text);
insert into airout values ('北京首都', '中国', 'PEK');
insert into airout values ('上海浦东', '中国', 'PVG');
insert into airout values ('上海虹桥', '中国', 'SHA');
insert into airout values ('广州白云', '中国', 'CAN');
insert into airout values ('成都双流', '中国', 'CTU');
create table chcity (city text, code text);
insert into chcity values ('北京', '110000');
insert into chcity values ('上海', '310000');
insert into chcity values ('广州', '440100');
insert into chcity values ('天津', '120000');
