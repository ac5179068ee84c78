SELECT MAX(de.IdDocumentElement) AS IdDocumentElement, d.Date, d.Number,
	t.Operator * TOTAL(de.Quantity) AS Quantity,
	CASE WHEN COUNT(*) = 1 THEN IFNULL(MAX(de.UnitPrice), 0)
		ELSE IFNULL(TOTAL(de.Quantity * de.UnitPrice) / TOTAL(de.Quantity), 0) END AS UnitPrice,
	d.IdDocumentType
	FROM DocumentElements de
	JOIN Documents d ON d.IdDocument = de.IdDocument
	LEFT JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
	WHERE de.IdItem = ?
	GROUP BY CASE WHEN d.IdDocumentType = 1 THEN -d.IdDocument ELSE de.IdDocumentElement END
	ORDER BY d.Date DESC, d.IdDocumentType = 1 DESC, d.IdDocument DESC, MAX(de.IdDocumentElement) DESC
