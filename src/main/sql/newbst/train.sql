-- newbst.db: train station codes, used to ask the ticket server for tickets left (BusUtils.getTrainstationcode).
create table if not exists trainstation (name text, code text);
insert into trainstation values ('北京西', 'BXP');
insert into trainstation values ('北京南', 'VNP');
insert into trainstation values ('北京', 'BJP');
insert into trainstation values ('天津', 'TJP');
insert into trainstation values ('石家庄', 'SJP');
insert into trainstation values ('郑州', 'ZZF');
insert into trainstation values ('武汉', 'WHN');
insert into trainstation values ('西安', 'XAY');
insert into trainstation values ('济南', 'JNK');
insert into trainstation values ('南京', 'NJH');
insert into trainstation values ('上海', 'SHH');
insert into trainstation values ('太原', 'TYV');
