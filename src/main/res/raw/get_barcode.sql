SELECT BarCode
	FROM Items
	WHERE BarCode = ?
