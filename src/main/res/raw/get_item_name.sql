SELECT ItemName
	FROM Items
	WHERE IdItem = ?
