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
