SELECT de.IdItem, i.ItemName, i.BarCode, u.UnitName, de.Quantity,
	IFNULL(de.Quantity * de.UnitPrice, 0) AS Value, i.Photo
	FROM DocumentElements de
	LEFT JOIN Items i ON i.IdItem = de.IdItem
	LEFT JOIN Units u ON u.IDUnit = i.UnitID
	WHERE de.IdDocument = ?
	ORDER BY de.IdDocumentElement
