-- Bus cities (gongjiao.BusUtils getProvince/getCity/getCityByPinyin): city is the pinyin key of GongJiao, city_name the name shown.
create table city (province text, city text, city_name text);
insert into city values ('北京', 'beijing', '北京');
insert into city values ('天津', 'tianjin', '天津');
insert into city values ('河南', 'zhengzhou', '郑州');
insert into city values ('河南', 'luoyang', '洛阳');
insert into city values ('河南', 'kaifeng', '开封');
insert into city values ('广东', 'guangzhou', '广州');
insert into city values ('广东', 'shenzhen', '深圳');
