create table if not exists account (
	id varchar(32) primary key,
	name varchar(64),
	password varchar(64),
	version integer not null default 1
);
