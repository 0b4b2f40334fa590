package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 宿主平台替身：事务句柄。关闭时提交在其中做的数据库工作，调用过 markRollback() 则回滚。
 */
public class TXHandle implements AutoCloseable {

    private final boolean transactional;
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean rollback;

    TXHandle(boolean transactional) {
        this.transactional = transactional;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public void markRollback() {
        rollback = true;
    }

    /**
     * 本事务在该路由上的连接。
     */
    public Connection connection(String routeKey, java.util.function.Supplier<Connection> opener) throws SQLException {
        Connection connection = connections.get(routeKey);
        if (connection == null) {
            connection = opener.get();
            connection.setAutoCommit(false);
            connections.put(routeKey, connection);
        }
        return connection;
    }

    @Override
    public void close() {
        try {
            for (Connection connection : connections.values()) {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            TX.pop(this);
        }
    }
}
