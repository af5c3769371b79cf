<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>图片上传</title></head>
<body>
<h1>图片上传</h1>
<pre id="json">${json!}</pre>
</body>
</html>
