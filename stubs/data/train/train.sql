-- Stand-in data for the train backends: the offline database train.db (served zipped as newtrain.zip),
-- also the data the stub server's online train searches answer from.
create table t_version (ver text);
insert into t_version values ('20121201');
-- type: 2 动车组, 3 高速动车, 8 城际高速 (multiple-unit trains), 1 other trains
create table train (number text, trainnum text, type text, typename text);
insert into train values ('240000G7110', 'G71', '3', '高速动车');
insert into train values ('24000K1790', 'K179', '1', '空调快速');
insert into train values ('2400000D3210', 'D321', '2', '动车组');
insert into train values ('240000T1090', 'T109', '1', '空调特快');
insert into train values ('12000K7010', 'K701', '1', '空调快速');
-- arrive is '--' at the first stop and leave at the last; day counts from 1; distance in km from the first stop
create table stop (number text, seq integer, station text, arrive text, leave text, day integer, distance integer);
insert into stop values ('240000G7110', 1, '北京西', '--', '07:00', 1, 0);
insert into stop values ('240000G7110', 2, '石家庄', '08:10', '08:12', 1, 281);
insert into stop values ('240000G7110', 3, '郑州', '09:40', '09:43', 1, 693);
insert into stop values ('240000G7110', 4, '武汉', '11:45', '--', 1, 1229);
insert into stop values ('24000K1790', 1, '北京西', '--', '20:30', 1, 0);
insert into stop values ('24000K1790', 2, '石家庄', '23:05', '23:12', 1, 277);
insert into stop values ('24000K1790', 3, '郑州', '03:38', '03:50', 2, 689);
insert into stop values ('24000K1790', 4, '西安', '11:00', '--', 2, 1200);
insert into stop values ('2400000D3210', 1, '北京南', '--', '08:00', 1, 0);
insert into stop values ('2400000D3210', 2, '天津', '08:35', '08:37', 1, 120);
insert into stop values ('2400000D3210', 3, '济南', '10:10', '10:12', 1, 406);
insert into stop values ('2400000D3210', 4, '南京', '13:20', '13:23', 1, 1023);
insert into stop values ('2400000D3210', 5, '上海', '15:10', '--', 1, 1318);
insert into stop values ('240000T1090', 1, '北京', '--', '20:05', 1, 0);
insert into stop values ('240000T1090', 2, '天津', '21:30', '21:35', 1, 137);
insert into stop values ('240000T1090', 3, '济南', '00:55', '01:05', 2, 494);
insert into stop values ('240000T1090', 4, '南京', '06:50', '07:00', 2, 1157);
insert into stop values ('240000T1090', 5, '上海', '10:08', '--', 2, 1463);
insert into stop values ('12000K7010', 1, '天津', '--', '00:30', 1, 0);
insert into stop values ('12000K7010', 2, '石家庄', '04:20', '04:28', 1, 380);
insert into stop values ('12000K7010', 3, '太原', '08:40', '--', 1, 611);
-- ticket sale points
create table grid (city text, name text, address text, phone text, time text);
insert into grid values ('北京', '西单火车票代售点', '西城区西单北大街120号', '010-66012345', '08:00-20:00');
insert into grid values ('北京', '王府井火车票代售点', '东城区王府井大街88号', '', '09:00-18:00');
insert into grid values ('上海', '人民广场火车票代售点', '黄浦区西藏中路18号', '021-63501234', '08:30-19:30');
