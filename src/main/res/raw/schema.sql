-- The inventory database. DataProvider runs this when D_InventoryItem is missing; each statement
-- ends with ";" at the end of a line.
CREATE TABLE D_InventoryItem (Guid TEXT PRIMARY KEY, ProjectGuid TEXT, LevelGuid TEXT, Type INTEGER, Number INTEGER,
    Tag TEXT, RecordState INTEGER DEFAULT 0, InspectionDate TEXT, Inspector TEXT, Height REAL, GroupArea REAL,
    GroupCanopyCoverage REAL, Comments TEXT, InspectionCycleGuid TEXT, bdf_num_6 INTEGER, TotalResult INTEGER,
    GpsLatitude REAL, GpsLongitude REAL, GroupGeometry TEXT, PlantSpeciesGuid TEXT, StemDiam1 REAL, StemDiam2 REAL,
    StemDiam3 REAL, LastChange TEXT);

CREATE TABLE S_SelectionListItem (Guid TEXT PRIMARY KEY, ListType INTEGER, Value TEXT, ShortValue TEXT);

CREATE VIEW V_TreeDetail AS SELECT i.*, s.Value AS PlantSpeciesName
    FROM D_InventoryItem i LEFT JOIN S_SelectionListItem s ON s.Guid = i.PlantSpeciesGuid;

CREATE TRIGGER V_TreeDetail_Update INSTEAD OF UPDATE ON V_TreeDetail BEGIN
    UPDATE D_InventoryItem SET ProjectGuid = NEW.ProjectGuid, LevelGuid = NEW.LevelGuid, Type = NEW.Type,
    Number = NEW.Number, Tag = NEW.Tag, RecordState = NEW.RecordState, InspectionDate = NEW.InspectionDate,
    Inspector = NEW.Inspector, Height = NEW.Height, GroupArea = NEW.GroupArea,
    GroupCanopyCoverage = NEW.GroupCanopyCoverage, Comments = NEW.Comments,
    InspectionCycleGuid = NEW.InspectionCycleGuid, bdf_num_6 = NEW.bdf_num_6, TotalResult = NEW.TotalResult,
    GpsLatitude = NEW.GpsLatitude, GpsLongitude = NEW.GpsLongitude, GroupGeometry = NEW.GroupGeometry,
    PlantSpeciesGuid = NEW.PlantSpeciesGuid, StemDiam1 = NEW.StemDiam1, StemDiam2 = NEW.StemDiam2,
    StemDiam3 = NEW.StemDiam3, LastChange = NEW.LastChange WHERE Guid = OLD.Guid; END;

CREATE TABLE D_InventoryItemGroupSpecies (Guid TEXT PRIMARY KEY, RecordState INTEGER DEFAULT 0, LastChange TEXT,
    InventoryItemGuid TEXT, PlantSpeciesGuid TEXT, Count INTEGER);

CREATE VIEW V_BaumgruppenArten AS SELECT g.Guid, g.RecordState, g.LastChange, g.InventoryItemGuid,
    g.PlantSpeciesGuid, g.Count, g.Count * 100.0 / (SELECT SUM(t.Count) FROM D_InventoryItemGroupSpecies t
    WHERE t.InventoryItemGuid = g.InventoryItemGuid AND t.RecordState = 0) AS anteil
    FROM D_InventoryItemGroupSpecies g WHERE g.RecordState = 0;

CREATE TABLE D_InventoryItemHistory (Guid TEXT PRIMARY KEY, Date TEXT, InventoryItemGuid TEXT, Author TEXT,
    RelatedEntityGuid TEXT, EntityType INTEGER, EntityState INTEGER, PropertyName TEXT, OldValue TEXT,
    NewValue TEXT, OldValueGuid TEXT, NewValueGuid TEXT);

CREATE TABLE D_Attachment (Guid TEXT PRIMARY KEY, InventoryItemGuid TEXT, Type INTEGER, DataType INTEGER, Name TEXT,
    Extension TEXT, Data BLOB, Thumbnail BLOB, LastChange TEXT, RecordState INTEGER DEFAULT 0,
    DiskStorageFileName TEXT);

CREATE TABLE I_DatabaseSettings (Guid TEXT PRIMARY KEY, [Key] TEXT, Value TEXT);

-- ListType 0: plant species, 1: inspection cycles, 2: damage states (ShortValue is the damage category)
INSERT INTO S_SelectionListItem (Guid, ListType, Value, ShortValue) VALUES
    ('species-1', 0, 'Stieleiche', 'Quercus robur'), ('species-2', 0, 'Winterlinde', 'Tilia cordata'),
    ('species-3', 0, 'Rotbuche', 'Fagus sylvatica'), ('species-4', 0, 'Bergahorn', 'Acer pseudoplatanus'),
    ('cycle-1', 1, '1 Jahr', '1'), ('cycle-2', 1, '2 Jahre', '2'), ('cycle-3', 1, '3 Jahre', '3'),
    ('damage-0', 2, 'ohne Schäden', '0'), ('damage-1', 2, 'leichte Schäden', '1'),
    ('damage-2', 2, 'mittlere Schäden', '2'), ('damage-3', 2, 'starke Schäden', '3'),
    ('damage-4', 2, 'abgängig', '4');
