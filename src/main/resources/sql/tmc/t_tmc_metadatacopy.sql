-- 资金报表元数据升级记录表（UpdateReportMetaDataService），路由 tmc
CREATE TABLE IF NOT EXISTS T_TMC_METADATACOPY (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbillstatus VARCHAR(1),
    fbillno VARCHAR(30)
);
