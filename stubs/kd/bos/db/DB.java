package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 宿主平台替身：数据库访问，H2 内存库，每个路由一个库。路由首次使用时执行类路径上的
 * kd/bos/db/&lt;路由键&gt;.sql（平台自己的表结构）。
 */
public class DB {

    private static final AtomicLong IDS = new AtomicLong(100000000L);
    private static final Set<String> OPENED = ConcurrentHashMap.newKeySet();

    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return withConnection(route, connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                statement.execute();
                return true;
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return withConnection(route, connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params);
                 ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<>();
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Object value = resultSet.getObject(i);
                        row.put(meta.getColumnLabel(i), value instanceof java.sql.Clob
                                ? kd.bos.dataentity.utils.ObjectConverter.toStr(value) : value);
                    }
                    rows.add(row);
                }
                return new ListDataSet(rows);
            }
        });
    }

    /**
     * 执行类路径上的脚本（以分号分隔的语句），宿主的升级程序用它执行模块的升级 SQL。
     */
    public static void executeScript(DBRoute route, String resource) {
        String script = readResource(resource);
        if (script == null) {
            throw new IllegalArgumentException("找不到脚本 " + resource);
        }
        withConnection(route, connection -> runScript(connection, script));
    }

    private static boolean runScript(Connection connection, String script) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
        }
        return true;
    }

    private static String readResource(String resource) {
        try (InputStream in = DB.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection open(String routeKey) {
        try {
            Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
            if (OPENED.add(routeKey)) {
                String script = readResource("kd/bos/db/" + routeKey + ".sql");
                if (script != null) {
                    runScript(connection, script);
                }
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date && !(param instanceof Timestamp)
                    ? new Timestamp(((Date) param).getTime()) : param);
        }
        return statement;
    }

    private static <T> T withConnection(DBRoute route, SqlWork<T> work) {
        TXHandle handle = TX.current();
        try {
            if (handle != null && handle.isTransactional()) {
                return work.run(handle.connection(route.getRouteKey(), () -> open(route.getRouteKey())));
            }
            try (Connection connection = open(route.getRouteKey())) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }
}
