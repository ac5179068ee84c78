SELECT i.IdItem, i.ItemName, i.BarCode, u.UnitName, q.Quantity, v.Value, i.Photo
	FROM (SELECT x.IdItem AS IdItem, TOTAL(t.Operator * de.Quantity) AS Quantity
		FROM (SELECT CAST(? AS INTEGER) AS IdItem) x
		LEFT JOIN DocumentElements de ON de.IdItem = x.IdItem
		LEFT JOIN Documents d ON d.IdDocument = de.IdDocument
			AND d.IdDocumentType IN (1, 2, 3)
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
		LEFT JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
		GROUP BY x.IdItem) q
	JOIN (SELECT x.IdItem AS IdItem, TOTAL(t.Operator * de.Quantity * de.UnitPrice) AS Value
		FROM (SELECT CAST(? AS INTEGER) AS IdItem) x
		LEFT JOIN DocumentElements de ON de.IdItem = x.IdItem
		LEFT JOIN Documents d ON d.IdDocument = de.IdDocument
			AND d.IdDocumentType IN (1, 2, 3)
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
		LEFT JOIN DocumentTypes t ON t.IDDocumentType = d.IdDocumentType
		GROUP BY x.IdItem) v ON v.IdItem = q.IdItem
	JOIN Items i ON i.IdItem = q.IdItem
	LEFT JOIN Units u ON u.IDUnit = i.UnitID
