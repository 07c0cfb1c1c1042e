-- Seed of the Athena stand-in: two databases with a few tables (H2 SQL).
CREATE SCHEMA sampledb;
CREATE TABLE sampledb.customers (id INTEGER, name VARCHAR(64), city VARCHAR(64));
COMMENT ON TABLE sampledb.customers IS 'Customers of the shop';
CREATE TABLE sampledb.orders (id INTEGER, customer_id INTEGER, amount DECIMAL(10,2), ordered DATE, shipped BOOLEAN);
COMMENT ON COLUMN sampledb.orders.amount IS 'Total in EUR';
INSERT INTO sampledb.customers VALUES (1, 'Ann', 'Oslo'), (2, 'Bob', 'Lima'), (3, 'Cid', 'Oslo'), (4, 'Dee', NULL);
INSERT INTO sampledb.orders VALUES (10, 1, 25.50, DATE '2024-01-05', TRUE), (11, 1, 7.25, DATE '2024-02-10', FALSE),
  (12, 2, 99.00, DATE '2024-03-15', TRUE), (13, 3, 12.00, DATE '2024-03-20', TRUE), (14, 4, 3.10, NULL, FALSE);
CREATE VIEW sampledb.oslo_customers AS SELECT id, name FROM sampledb.customers WHERE city = 'Oslo';
CREATE SCHEMA logs;
CREATE TABLE logs.events (ts TIMESTAMP, level VARCHAR(8), message VARCHAR(200), bytes BIGINT, ratio DOUBLE);
INSERT INTO logs.events VALUES (TIMESTAMP '2024-05-01 10:00:00', 'INFO', 'started', 120, 0.5),
  (TIMESTAMP '2024-05-01 10:05:00', 'WARN', 'slow, "very" slow', 4096, 1.25);
-- A struct, an array and a map column; H2 has no map type, so the map is kept in its text form and its
-- Hive type is declared in public.declared_types, which the stand-in reports in the table metadata.
CREATE TABLE logs.sessions (id INTEGER, client ROW(ip VARCHAR(15), cost DECIMAL(10,2)), pages VARCHAR(32) ARRAY, hits VARCHAR(200));
INSERT INTO logs.sessions VALUES (1, ROW('10.0.0.1', 2.50), ARRAY['home', 'cart', 'pay'], '{home=3, cart=1}'),
  (2, ROW('10.0.0.2', 0.75), ARRAY['home'], '{home=1}');
CREATE TABLE public.declared_types (table_schema VARCHAR(64), table_name VARCHAR(64), column_name VARCHAR(64), hive_type VARCHAR(200));
INSERT INTO public.declared_types VALUES ('logs', 'sessions', 'hits', 'map<string,int>');
