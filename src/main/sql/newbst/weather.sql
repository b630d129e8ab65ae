-- 天气城市库（WeatherUtils）：城市名称和天气预报的城市id
create table weathercity (name text, cityid text);
insert into weathercity values
('北京', '101010100'), ('上海', '101020100'), ('广州', '101280101'), ('深圳', '101280601'),
('杭州', '101210101'), ('成都', '101270101'), ('南京', '101190101'), ('武汉', '101200101');
