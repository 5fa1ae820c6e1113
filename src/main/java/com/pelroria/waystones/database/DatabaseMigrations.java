package com.pelroria.waystones.database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

final class DatabaseMigrations {
    private DatabaseMigrations() {
    }

    static void apply(Connection connection) throws IOException, SQLException {
        List<String> migrations = readResource("migrations/index.txt").lines().toList();
        try (Statement statement = connection.createStatement()) {
            // BEGIN IMMEDIATE takes the write lock before the version is read, so two connections
            // cannot both read the same version and both apply the same script.
            statement.execute("BEGIN IMMEDIATE");
            try {
                int version;
                try (ResultSet result = statement.executeQuery("PRAGMA user_version")) {
                    result.next();
                    version = result.getInt(1);
                }
                // The version counts applied index lines, so a value above the index size means a
                // schema newer than this code knows, for example 5 against a 3-line index.
                if (version < 0 || version > migrations.size()) {
                    throw new SQLException("Unsupported Waystones database schema version: " + version);
                }
                // Migration n is index entry n-1. Starting from version 1 with three entries,
                // entries 1 and 2 run and user_version ends at 3.
                for (int next = version + 1; next <= migrations.size(); next++) {
                    String resource = "migrations/" + migrations.get(next - 1);
                    try {
                        statement.executeUpdate(readResource(resource));
                        statement.execute("PRAGMA user_version = " + next);
                    } catch (IOException | SQLException exception) {
                        throw new SQLException("Could not apply database migration " + resource, exception);
                    }
                }
                statement.execute("COMMIT");
            } catch (SQLException exception) {
                try {
                    // Rolling back undoes every script and every version bump, so a failed run
                    // leaves the database at the version it started with.
                    statement.execute("ROLLBACK");
                } catch (SQLException rollbackFailure) {
                    exception.addSuppressed(rollbackFailure);
                }
                throw exception;
            }
        }
    }

    static String readResource(String path) throws IOException {
        try (InputStream input = DatabaseMigrations.class.getResourceAsStream("/database/" + path)) {
            // getResourceAsStream returns null for a missing resource instead of throwing, so the
            // missing case is turned into an IOException here.
            if (input == null) {
                throw new IOException("Missing database resource: " + path);
            }
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
