<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>修改数据库连接</title></head>
<body>
<h1>修改数据库连接</h1>
<pre id="json">${json!}</pre>
</body>
</html>
