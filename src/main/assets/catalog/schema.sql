CREATE TABLE section (id INTEGER PRIMARY KEY, parent_id INTEGER, tree TEXT NOT NULL, title TEXT NOT NULL);
CREATE TABLE entry (id INTEGER PRIMARY KEY, kind TEXT NOT NULL, key TEXT, name TEXT NOT NULL UNIQUE, image TEXT, section_id INTEGER, biography TEXT);
CREATE TABLE source (id INTEGER PRIMARY KEY, entry_id INTEGER, position INTEGER, text TEXT NOT NULL, source TEXT, book_key TEXT, movement_key TEXT);
CREATE TABLE photo (id INTEGER PRIMARY KEY, entry_id INTEGER NOT NULL, base TEXT NOT NULL, variant TEXT NOT NULL, extension TEXT NOT NULL, comment TEXT);
CREATE TABLE chapter (id INTEGER PRIMARY KEY, parent_id INTEGER, entry_id INTEGER, title TEXT NOT NULL, page INTEGER NOT NULL)
