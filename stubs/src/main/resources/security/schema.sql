-- Stand-in for the platform's security store: users, groups, roles, org units, authorities, access
-- levels, credentials and their links. Run at every start; creates only what is missing.
create table if not exists sec_org_unit (
    id text primary key default gen_random_uuid()::text,
    name text not null,
    code text,
    parent_id text references sec_org_unit (id),
    removed boolean not null default false
);
create table if not exists sec_access_level (
    id text primary key,
    level integer not null unique,
    description text not null
);
create table if not exists sec_user (
    id text primary key default gen_random_uuid()::text,
    username text not null unique,
    last_name text,
    first_name text,
    middle_name text,
    email text,
    phone text,
    locked boolean not null default false,
    email_confirmed boolean not null default false,
    org_unit_id text not null references sec_org_unit (id),
    source text not null default 'LOCAL',
    created timestamp not null default now(),
    updated timestamp
);
create table if not exists sec_group (
    id text primary key default gen_random_uuid()::text,
    name text not null unique,
    access_level_id text references sec_access_level (id),
    created timestamp not null default now(),
    updated timestamp
);
create table if not exists sec_role (
    id text primary key default gen_random_uuid()::text,
    name text not null unique,
    created timestamp not null default now(),
    updated timestamp
);
create table if not exists sec_authority (
    id text primary key default gen_random_uuid()::text,
    name text not null unique
);
create table if not exists sec_user_group (
    id text primary key default gen_random_uuid()::text,
    user_id text not null references sec_user (id) on delete cascade,
    group_id text not null references sec_group (id) on delete cascade,
    created timestamp not null default now(),
    unique (user_id, group_id)
);
create table if not exists sec_group_role (
    id text primary key default gen_random_uuid()::text,
    group_id text not null references sec_group (id) on delete cascade,
    role_id text not null references sec_role (id) on delete cascade,
    created timestamp not null default now(),
    unique (group_id, role_id)
);
create table if not exists sec_role_authority (
    id text primary key default gen_random_uuid()::text,
    role_id text not null references sec_role (id) on delete cascade,
    authority_id text not null references sec_authority (id) on delete cascade,
    created timestamp not null default now(),
    unique (role_id, authority_id)
);
create table if not exists sec_credentials (
    user_account_id text primary key references sec_user (id) on delete cascade,
    username text not null unique,
    password text,
    password_expires timestamp,
    password_updated timestamp
);
insert into sec_access_level (id, level, description)
values ('1', 1, 'Public'), ('2', 2, 'Internal'), ('3', 3, 'Confidential')
on conflict do nothing;
-- The authorities the code checks with @Secured
insert into sec_authority (name)
values ('USER_MANAGEMENT.USER.LIST'), ('USER_MANAGEMENT.USER.READ'), ('USER_MANAGEMENT.USER.WRITE'),
       ('USER_MANAGEMENT.USER.DELETE'), ('USER_MANAGEMENT.USER.BOUND_GROUPS.LIST'),
       ('USER_MANAGEMENT.USER.BOUND_GROUPS.BIND'), ('USER_MANAGEMENT.USER.BOUND_GROUPS.UNBIND'),
       ('USER_MANAGEMENT.GROUP.LIST'), ('USER_MANAGEMENT.GROUP.READ'), ('USER_MANAGEMENT.GROUP.WRITE'),
       ('USER_MANAGEMENT.GROUP.DELETE'), ('USER_MANAGEMENT.GROUP.BOUND_ROLE.LIST'),
       ('USER_MANAGEMENT.GROUP.BOUND_ROLE.BIND'), ('USER_MANAGEMENT.GROUP.BOUND_ROLE.UNBIND'),
       ('USER_MANAGEMENT.ROLE.LIST'), ('USER_MANAGEMENT.ROLE.READ'), ('USER_MANAGEMENT.ROLE.WRITE'),
       ('USER_MANAGEMENT.ROLE.DELETE'), ('USER_MANAGEMENT.ORG_UNIT.LIST'), ('USER_MANAGEMENT.ORG_UNIT.READ'),
       ('USER_MANAGEMENT.ORG_UNIT.WRITE'), ('USER_MANAGEMENT.ORG_UNIT.DELETE'), ('USER_MANAGEMENT.AUTHORITY.LIST'),
       ('USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.LIST'), ('USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.BIND'),
       ('USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.UNBIND'), ('BPMN.ADMIN.PROCESS_INSTANCE.LIST'),
       ('BPMN.ADMIN.PROCESS_INSTANCE.READ'), ('BPMN.ADMIN.PROCESS_INSTANCE.VARIABLE_READ'),
       ('BPMN.ADMIN.PROCESS_INSTANCE.ABORT'), ('BPMN.USER.START_PROCESS'), ('BPMN.USER.START_TASK'),
       ('BPMN.USER.TASK_LIST')
on conflict do nothing;
