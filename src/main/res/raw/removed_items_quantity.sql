SELECT TOTAL(r.Quantity)
	FROM RelationInOut r
	JOIN DocumentElements de ON de.IdDocumentElement = r.IDIn
	JOIN Documents d ON d.IdDocument = de.IdDocument
	JOIN DocumentElements deo ON deo.IdDocumentElement = r.IDOut
	WHERE de.IdItem = ?
	AND d.IdDocumentType = 2
