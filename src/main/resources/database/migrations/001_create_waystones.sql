CREATE TABLE waystones (
    id TEXT PRIMARY KEY,
    name TEXT NOT NULL,
    world TEXT NOT NULL,
    x INTEGER NOT NULL,
    y INTEGER NOT NULL,
    z INTEGER NOT NULL,
    icon TEXT NOT NULL,
    description TEXT NOT NULL
)
