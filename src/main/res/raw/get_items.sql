SELECT i.IdItem, i.ItemName, i.BarCode, u.UnitName
	FROM Items i
	LEFT JOIN Units u ON u.IDUnit = i.UnitID
	ORDER BY i.ItemName COLLATE NOCASE, i.IdItem
