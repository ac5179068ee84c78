SELECT de.IdItem, TOTAL(de.Quantity) AS Quantity,
	TOTAL(de.Quantity * de.UnitPrice) AS Value, i.BarCode, i.ItemName
	FROM DocumentElements de
	LEFT JOIN Items i ON i.IdItem = de.IdItem
	WHERE de.IdDocument =
		(SELECT IdDocument FROM Documents ORDER BY Date DESC, IdDocument DESC LIMIT 1)
	GROUP BY de.IdItem
	ORDER BY MIN(de.IdDocumentElement)
