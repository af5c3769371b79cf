<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>生成常量类</title></head>
<body>
<h1>生成常量类</h1>
<pre id="json">${json!}</pre>
</body>
</html>
