-- 宿主平台替身：平台的设计元数据表（路由 meta 首次使用时执行）。
CREATE TABLE t_meta_formdesign (
    fid VARCHAR(36) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    finheritpath VARCHAR(1000),
    fversion BIGINT,
    fdata CLOB,
    fmodifydate TIMESTAMP
);

CREATE TABLE t_meta_entitydesign (
    fid VARCHAR(36) NOT NULL PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    finheritpath VARCHAR(1000),
    fversion BIGINT,
    fdata CLOB,
    fmodifydate TIMESTAMP
);
