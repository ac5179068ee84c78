SELECT ItemName
	FROM Items
	WHERE UPPER(ItemName) = ?
