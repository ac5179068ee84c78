SELECT m.IdItem, m.ItemName, m.BarCode, u.UnitName, IFNULL(p.Price, 0) AS UnitPrice
	FROM (SELECT IdItem, ItemName, BarCode, UnitID
		FROM Items
		WHERE BarCode LIKE '%' || replace(replace(replace(?, '\', '\\'), '%', '\%'), '_', '\_') || '%' ESCAPE '\') m
	LEFT JOIN Units u ON u.IDUnit = m.UnitID
	LEFT JOIN (SELECT de.IdItem AS IdItem,
			TOTAL(t.Operator * de.Quantity * de.UnitPrice) / TOTAL(t.Operator * de.Quantity) AS Price
		FROM DocumentElements de
		JOIN Documents d ON d.IdDocument = de.IdDocument
		JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
		WHERE d.IdDocumentType IN (1, 2, 3)
			AND d.Date <= ?
			AND d.IdDocument <> IFNULL((SELECT CAST(s.SettingsValue AS INTEGER) FROM Settings s WHERE s.IDSettings = 6), -1)
			AND NOT EXISTS (SELECT 1
				FROM DocumentElements de2
				JOIN Documents d2 ON d2.IdDocument = de2.IdDocument
				WHERE de2.IdItem = de.IdItem
					AND d2.IdDocumentType = 1
					AND d2.Date <= ?
					AND d2.IdDocument <> IFNULL((SELECT CAST(s.SettingsValue AS INTEGER) FROM Settings s WHERE s.IDSettings = 6), -1)
					AND (d2.Date > d.Date OR (d2.Date = d.Date
						AND (d.IdDocumentType <> 1 OR d2.IdDocument > d.IdDocument))))
		GROUP BY de.IdItem) p ON p.IdItem = m.IdItem
	ORDER BY m.ItemName COLLATE NOCASE, m.IdItem
