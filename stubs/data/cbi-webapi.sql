-- Stand-in for the BI web API server's database: schema and rows loaded by cbiwebapi.BiWebApiServer (H2, MODE=MSSQLServer).
CREATE TABLE bi_user (mail VARCHAR(80) PRIMARY KEY, password VARCHAR(40) NOT NULL, ad2000 VARCHAR(20) NOT NULL,
    name VARCHAR(60), description VARCHAR(80), company VARCHAR(60), pic VARCHAR(400));
CREATE TABLE dim_mois (mois INT PRIMARY KEY, nom VARCHAR(12) NOT NULL);
CREATE TABLE dim_societe ([id societe] INT PRIMARY KEY, nom VARCHAR(40), pole VARCHAR(20), image VARCHAR(40));
CREATE TABLE dim_produit (id INT PRIMARY KEY, [id societe] INT, produit VARCHAR(40), prix INT);
CREATE TABLE dim_poste (id INT PRIMARY KEY, poste VARCHAR(40), base INT);
CREATE TABLE fact_vente ([company id] INT, annee INT, mois INT, produit VARCHAR(40), canal VARCHAR(10),
    quantite INT, ca DECIMAL(14,2), objectif DECIMAL(14,2), marge DECIMAL(14,2));
CREATE TABLE fact_finance ([company id] INT, annee INT, mois INT, poste VARCHAR(40), montant DECIMAL(14,2), budget DECIMAL(14,2));
CREATE TABLE etl_log (table_name VARCHAR(40), date_chargement TIMESTAMP);

INSERT INTO bi_user VALUES
('sami.benali@corp.example', 'Passw0rd', 'SBENALI', 'Sami Benali', 'Directeur Général', 'Holding', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMw7V6CFTEMLQkAqwZZAdx+hwwAAAAASUVORK5CYII='),
('nadia.haddad@corp.example', 'Passw0rd', 'NHADDAD', 'Nadia Haddad', 'Directrice Commerciale Groupe', 'Holding', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4EWWDFTEMLQkAU8ZXgWpwMj4AAAAASUVORK5CYII='),
('karim.mansouri@corp.example', 'Passw0rd', 'KMANSOURI', 'Karim Mansouri', 'Directeur des Pôles', 'Holding', NULL),
('leila.fares@corp.example', 'Passw0rd', 'LFARES', 'Leila Fares', 'Responsable Pôle Agriculture', 'Agrinova', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOIWhCAFTEMLQkAPyhSgZJhZtEAAAAASUVORK5CYII='),
('youssef.tazi@corp.example', 'Passw0rd', 'YTAZI', 'Youssef Tazi', 'Contrôleur de gestion', 'Holding', NULL),
('imane.amrani@corp.example', 'Passw0rd', 'IAMRANI', 'Imane Amrani', 'Responsable Financière', 'Batimex', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4EWWDFTEMLQkAU8ZXgWpwMj4AAAAASUVORK5CYII='),
('omar.cherki@corp.example', 'Passw0rd', 'OCHERKI', 'Omar Cherki', 'Analyste commercial', 'Agrinova', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOIWhCAFTEMLQkAPyhSgZJhZtEAAAAASUVORK5CYII='),
('hind.idrissi@corp.example', 'Passw0rd', 'HIDRISSI', 'Hind Idrissi', 'Auditrice interne', 'Industeel', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMw7V6CFTEMLQkAqwZZAdx+hwwAAAAASUVORK5CYII=');

INSERT INTO dim_mois VALUES (1, 'Janvier'), (2, 'Février'), (3, 'Mars'), (4, 'Avril'), (5, 'Mai'), (6, 'Juin'),
(7, 'Juillet'), (8, 'Août'), (9, 'Septembre'), (10, 'Octobre'), (11, 'Novembre'), (12, 'Décembre');

INSERT INTO dim_societe VALUES (11, 'Agrinova', 'Agriculture', 'agrinova_png'), (12, 'Batimex', 'Construction', 'batimex_png'),
(13, 'Industeel', 'Industrie', 'industeel_png'), (14, 'Marbrex', 'Pierre', 'marbrex_png');
INSERT INTO dim_produit VALUES (1, 11, 'Engrais', 420), (2, 11, 'Semences', 260), (3, 12, 'Ciment', 95), (4, 12, 'Béton', 140),
(5, 13, 'Acier', 780), (6, 13, 'Profilés', 650), (7, 14, 'Marbre', 310), (8, 14, 'Granit', 380);
INSERT INTO dim_poste VALUES (1, 'Achats', 50000), (2, 'Salaires', 80000), (3, 'Énergie', 20000), (4, 'Transport', 15000);

-- Three years up to the current month, so the app's default period (this year) always has rows.
INSERT INTO fact_vente
SELECT soc, annee, mois, produit, canal, quantite, quantite * prix, objectif, ROUND(quantite * prix * taux / 100.0, 2)
FROM (SELECT p.[id societe] soc, y.X annee, m.X mois, p.produit, CASE c.X WHEN 1 THEN 'Local' ELSE 'Export' END canal, p.prix,
        80 + MOD(p.id * 37 + c.X * 53 + y.X * 11 + m.X * 29, 90) * 4 quantite,
        p.prix * (200 + MOD(p.id * 13 + c.X * 7 + m.X * 17 + y.X * 3, 25) * 8) objectif, 12 + MOD(p.id + m.X + c.X, 7) taux
    FROM dim_produit p CROSS JOIN SYSTEM_RANGE(1, 2) c CROSS JOIN SYSTEM_RANGE(YEAR(CURRENT_DATE) - 2, YEAR(CURRENT_DATE)) y
    CROSS JOIN SYSTEM_RANGE(1, 12) m
    WHERE y.X < YEAR(CURRENT_DATE) OR m.X <= MONTH(CURRENT_DATE)) t;

INSERT INTO fact_finance
SELECT s.[id societe], y.X, m.X, po.poste, ROUND(po.base * (80 + MOD(s.[id societe] * 7 + po.id * 11 + m.X * 13 + y.X * 5, 40)) / 100.0, 2), po.base
FROM dim_societe s CROSS JOIN dim_poste po CROSS JOIN SYSTEM_RANGE(YEAR(CURRENT_DATE) - 2, YEAR(CURRENT_DATE)) y
CROSS JOIN SYSTEM_RANGE(1, 12) m
WHERE y.X < YEAR(CURRENT_DATE) OR m.X <= MONTH(CURRENT_DATE);

CREATE VIEW view_dw_vente AS SELECT f.*, s.nom AS societe, s.pole, s.image
FROM fact_vente f JOIN dim_societe s ON s.[id societe] = f.[company id];
CREATE VIEW view_dw_finance AS SELECT f.*, s.nom AS societe, s.pole
FROM fact_finance f JOIN dim_societe s ON s.[id societe] = f.[company id];

INSERT INTO etl_log VALUES ('view_dw_vente', DATEADD(HOUR, -18, CAST(CURRENT_DATE AS TIMESTAMP))),
('view_dw_vente', DATEADD(HOUR, 6, CAST(CURRENT_DATE AS TIMESTAMP))),
('view_dw_finance', DATEADD(MINUTE, -90, CAST(CURRENT_DATE AS TIMESTAMP)));
