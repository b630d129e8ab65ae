-- Cities of the city chooser (input.CityList through BusUtils.getHotelCity) and their hotel ids (BusUtils.getHotelCityId): num is the initial's place in the alphabet, 1 for A.
create table if not exists hotel_c (cname text, num text, cid text);
insert into hotel_c values ('安阳', '1', '1101');
insert into hotel_c values ('开封', '11', '1102');
insert into hotel_c values ('洛阳', '12', '1103');
insert into hotel_c values ('新乡', '24', '1104');
