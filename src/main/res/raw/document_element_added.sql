SELECT de.IdDocumentElement, de.Quantity
	FROM DocumentElements de
	JOIN Documents d ON d.IdDocument = de.IdDocument
	WHERE de.IdItem = ?
	AND d.IdDocumentType = 2
	ORDER BY d.Date, d.IdDocument, de.IdDocumentElement
