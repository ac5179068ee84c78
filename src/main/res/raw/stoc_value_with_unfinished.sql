SELECT i.IdItem, i.ItemName, i.BarCode, u.UnitName,
	(SELECT TOTAL(t.Operator * de.Quantity)
		FROM DocumentElements de
		JOIN Documents d ON d.IdDocument = de.IdDocument
		JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
		WHERE de.IdItem = i.IdItem
			AND d.IdDocumentType IN (1, 2, 3)
			AND d.Date <= ?
			AND NOT EXISTS (SELECT 1
				FROM DocumentElements de2
				JOIN Documents d2 ON d2.IdDocument = de2.IdDocument
				WHERE de2.IdItem = de.IdItem
					AND d2.IdDocumentType = 1
					AND d2.Date <= ?
					AND (d2.Date > d.Date OR (d2.Date = d.Date
						AND (d.IdDocumentType <> 1 OR d2.IdDocument > d.IdDocument))))) AS Quantity,
	(SELECT TOTAL(t.Operator * de.Quantity * de.UnitPrice)
		FROM DocumentElements de
		JOIN Documents d ON d.IdDocument = de.IdDocument
		JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
		WHERE de.IdItem = i.IdItem
			AND d.IdDocumentType IN (1, 2, 3)
			AND d.Date <= ?
			AND NOT EXISTS (SELECT 1
				FROM DocumentElements de2
				JOIN Documents d2 ON d2.IdDocument = de2.IdDocument
				WHERE de2.IdItem = de.IdItem
					AND d2.IdDocumentType = 1
					AND d2.Date <= ?
					AND (d2.Date > d.Date OR (d2.Date = d.Date
						AND (d.IdDocumentType <> 1 OR d2.IdDocument > d.IdDocument))))) AS Value,
	i.Photo
	FROM Items i
	LEFT JOIN Units u ON u.IDUnit = i.UnitID
	ORDER BY i.ItemName COLLATE NOCASE, i.IdItem
